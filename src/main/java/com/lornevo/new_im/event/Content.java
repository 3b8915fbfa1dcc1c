/*
 * Empty common supertype for the typed payload classes that messages serialize into content.
 */
package com.lornevo.new_im.event;

public class Content {
}
