package com.calviren.config;

/**
 * Asks the app's server to answer a conference; the result comes back through AnswerResult.
 */
public interface ConferenceAnswer {
    void createAnswer(String conferenceId, AnswerResult answerResult);

    interface AnswerResult {
        /**
         * On success the room's enter code and server url; on failure enterCode holds the message.
         */
        void answerResult(String enterCode, String url, boolean success);
    }
}
