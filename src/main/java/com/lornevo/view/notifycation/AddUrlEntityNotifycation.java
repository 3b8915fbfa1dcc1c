package com.lornevo.view.notifycation;

/**
 * Push of event 51, a launcher link added.
 */
public class AddUrlEntityNotifycation extends BaseNotifycation {
}
