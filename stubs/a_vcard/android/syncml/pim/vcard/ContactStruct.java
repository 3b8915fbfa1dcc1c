// Stand-in for a_vcard's ContactStruct (library not served): one contact's name, company, notes,
// phones and contact methods, as VCardComposer writes them.
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {
    public String name;
    public String company;
    public List<String> notes = new ArrayList<>();

    final List<Entry> phones = new ArrayList<>();
    final List<Entry> contactMethods = new ArrayList<>();

    /** A phone or contact method: its kind (contact methods only), type, value and label. */
    static class Entry {
        final int kind;
        final int type;
        final String data;
        final String label;
        final boolean isPrimary;

        Entry(int kind, int type, String data, String label, boolean isPrimary) {
            this.kind = kind;
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
    }

    /** type is one of android.provider.Contacts.PhonesColumns' TYPE_ values. */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        phones.add(new Entry(0, type, data, label, isPrimary));
    }

    /** kind is one of android.provider.Contacts' KIND_ values, e.g. KIND_EMAIL. */
    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        contactMethods.add(new Entry(kind, type, data, label, isPrimary));
    }
}
