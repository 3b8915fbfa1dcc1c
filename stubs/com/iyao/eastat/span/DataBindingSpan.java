// Stand-in for EaseAt's DataBindingSpan (library not served): marks a span that carries the data
// it shows.
package com.iyao.eastat.span;

public interface DataBindingSpan {
}
