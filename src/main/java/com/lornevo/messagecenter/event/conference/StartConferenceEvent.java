package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * Event 111: someone calls this user into a conference. Gson fills it (see
 * Event.getEventFromJsonObject); inviteTime is when the call was placed, eventTime when the server
 * sent the event, both in ms.
 */
public class StartConferenceEvent extends Event {
	private static final long serialVersionUID = -3316215584923360714L;

	private long inviteTime;
	private ConferenceBean conference;

	public long getInviteTime() {
		return inviteTime;
	}

	public ConferenceBean getConference() {
		return conference;
	}

	/**
	 * The conference as the server describes it, also in the replies to start and enter. action
	 * is set on this side only: 112 ended, 113 answered on another device.
	 */
	public static class ConferenceBean implements Serializable {
		private static final long serialVersionUID = 6652409137502831942L;

		@SerializedName("id")
		private String idX;
		private String callerId;
		/**
		 * 1 audio, 2 video.
		 */
		private int callType;
		/**
		 * How long the callee may take to answer, in ms.
		 */
		private int responseTimeout;
		private long wsConnectTimeout;
		/**
		 * The participants, the caller included, by user id.
		 */
		private Map<String, User> userMap;
		private int action;

		public String getIdX() {
			return idX;
		}

		public String getCallerId() {
			return callerId;
		}

		public int getCallType() {
			return callType;
		}

		public int getResponseTimeout() {
			return responseTimeout;
		}

		public long getWsConnectTimeout() {
			return wsConnectTimeout;
		}

		public Map<String, User> getUserMap() {
			return userMap;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		@Override
		public String toString() {
			return "ConferenceBean{" +
					"idX='" + idX + '\'' +
					", callerId='" + callerId + '\'' +
					", callType=" + callType +
					", responseTimeout=" + responseTimeout +
					", wsConnectTimeout=" + wsConnectTimeout +
					", userMap=" + userMap +
					", action=" + action +
					'}';
		}

		public static class User implements Serializable {
			private static final long serialVersionUID = -810253311290476417L;

			private String name;
			private String icon;

			public String getName() {
				return name;
			}

			public String getIcon() {
				return icon;
			}

			@Override
			public String toString() {
				return "User{" +
						"name='" + name + '\'' +
						", icon='" + icon + '\'' +
						'}';
			}
		}
	}
}
