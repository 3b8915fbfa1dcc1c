/*
 * Holds four conference callbacks in public static fields so any code can reach them without an
 * instance. They are set either by init, which replaces only the answer callback, or by chaining
 * Builder setters after create() and calling build(). Because build copies all four Builder
 * fields, any callback left unconfigured becomes null in the statics, even if it was set earlier.
 */
package com.calviren.config;

public class WebRTCConferenceConfig {

    public static ConferenceAnswer sConferenceAnswer;

    public static ConferenceReject mConferenceReject;

    public static ConferenceActionCallFinish sConferenceActionCallFinish;

    public static ConferenceActionAddMem sConferenceActionAddMem;

    /**
     * Runs only from Builder.build; the returned object carries no state of its own, and the
     * static assignments are its whole effect.
     */
    private WebRTCConferenceConfig(Builder builder) {
        sConferenceAnswer = builder.conferenceAnswer;
        mConferenceReject = builder.mConferenceReject;
        sConferenceActionAddMem = builder.mConferenceActionAddMem;
        sConferenceActionCallFinish = builder.mConferenceActionCallFinish;
    }


    /**
     * Leaves the other three statics untouched, so it can run before or after build, but a later
     * build overwrites this value too.
     */
    public static void init(ConferenceAnswer conferenceAnswer) {
        sConferenceAnswer = conferenceAnswer;
    }

    /**
     * init config
     */
    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private ConferenceAnswer conferenceAnswer;
        private ConferenceReject mConferenceReject;
        private ConferenceActionCallFinish mConferenceActionCallFinish;
        private ConferenceActionAddMem mConferenceActionAddMem;


        public Builder configConferenceAnswer(ConferenceAnswer conferenceAnswer) {
            this.conferenceAnswer = conferenceAnswer;
            return this;
        }

        public Builder configConferenceReject(ConferenceReject conferenceReject) {
            mConferenceReject = conferenceReject;
            return this;
        }

        public Builder configConferenceActionCallFinish(ConferenceActionCallFinish conferenceActionCallFinish) {
            mConferenceActionCallFinish = conferenceActionCallFinish;
            return this;
        }

        public Builder configConferenceActionAddMem(ConferenceActionAddMem conferenceActionAddMem) {
            mConferenceActionAddMem = conferenceActionAddMem;
            return this;
        }


        public WebRTCConferenceConfig build() {
            return new WebRTCConferenceConfig(this);
        }
    }
}
