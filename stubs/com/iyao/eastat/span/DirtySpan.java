// Stand-in for EaseAt's DirtySpan (library not served): a span that can tell when the text it
// covers no longer matches what it was set for.
package com.iyao.eastat.span;

import android.text.Spannable;

public interface DirtySpan {
    boolean isDirty(Spannable text);
}
