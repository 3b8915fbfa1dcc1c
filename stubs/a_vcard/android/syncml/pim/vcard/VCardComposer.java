// Stand-in for a_vcard's VCardComposer (library not served): writes a ContactStruct as vCard 2.1
// (version 1) or 3.0 (version 2) text;
// of the contact methods it writes the e-mail addresses.
package a_vcard.android.syncml.pim.vcard;

import android.provider.Contacts;

public class VCardComposer {
    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;

    private static final String CRLF = "\r\n";

    public String createVCard(ContactStruct struct, int version) {
        boolean v30 = version == VERSION_VCARD30_INT;
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(CRLF);
        sb.append("VERSION:").append(v30 ? "3.0" : "2.1").append(CRLF);
        String name = struct.name == null ? "" : struct.name;
        line(sb, "FN", escape(name));
        line(sb, "N", escape(name) + ";;;;");
        if (struct.company != null && !struct.company.isEmpty()) {
            line(sb, "ORG", escape(struct.company));
        }
        if (struct.notes != null) {
            for (String note : struct.notes) {
                line(sb, "NOTE", escape(note));
            }
        }
        for (ContactStruct.Entry phone : struct.phones) {
            String type = phoneType(phone.type) + (phone.isPrimary ? ",PREF" : "");
            line(sb, "TEL" + types(type, v30), escape(phone.data));
        }
        for (ContactStruct.Entry method : struct.contactMethods) {
            if (method.kind == Contacts.KIND_EMAIL) {
                line(sb, "EMAIL" + types("INTERNET" + (method.isPrimary ? ",PREF" : ""), v30), escape(method.data));
            }
        }
        sb.append("END:VCARD").append(CRLF);
        return sb.toString();
    }

    private static String phoneType(int type) {
        switch (type) {
            case Contacts.PhonesColumns.TYPE_HOME:
                return "HOME";
            case Contacts.PhonesColumns.TYPE_MOBILE:
                return "CELL";
            case Contacts.PhonesColumns.TYPE_WORK:
                return "WORK";
            case Contacts.PhonesColumns.TYPE_FAX_WORK:
                return "WORK,FAX";
            case Contacts.PhonesColumns.TYPE_FAX_HOME:
                return "HOME,FAX";
            case Contacts.PhonesColumns.TYPE_PAGER:
                return "PAGER";
            default:
                return "VOICE";
        }
    }

    /** 3.0 writes ";TYPE=A,B"; 2.1 writes each type as a bare parameter, ";A;B". */
    private static String types(String types, boolean v30) {
        return v30 ? ";TYPE=" + types : ";" + types.replace(',', ';');
    }

    private static void line(StringBuilder sb, String property, String value) {
        sb.append(property).append(':').append(value).append(CRLF);
    }

    private static String escape(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
