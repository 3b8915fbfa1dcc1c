package com.lornevo.data;

/**
 * A person @mentioned in an unsent draft (DraftData keeps the list).
 */
public class AtPeopleDraft {
}
