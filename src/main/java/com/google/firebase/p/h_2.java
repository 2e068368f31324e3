/*
 * Produces n values for g_2: a wraps one built at once from two strings, while b declares a
 * Context dependency and builds the g_2 later, taking the second string from the provider applied
 * to the Context that o.a returns.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

public class h_2 {

    public interface a_2<T> {
        String a (T t);
    }

    public static n<?> a (String str, String str2) {
        return n.g (g_2.a(str, str2), g_2.class);
    }

    public static n<?> b (String str, final a_2<Context> provider) {
        n.b_2<g_2> builder = n.h (g_2.class);
        builder.b (u.i (Context.class));
        builder.f (o -> g_2.a (str, provider.a (o.a (Context.class))));
        return builder.d ();
    }
}
