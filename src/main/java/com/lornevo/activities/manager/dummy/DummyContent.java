package com.lornevo.activities.manager.dummy;

/**
 * Holder of the item type that StickerFragment's OnListFragmentInteractionListener names.
 */
public class DummyContent {

    public static class DummyItem {
    }
}
