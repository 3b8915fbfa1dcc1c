/*
 * Empty payload type for leave messages; it defines no fields.
 */
package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

public class ConferenceLeaveContent extends Content {
}
