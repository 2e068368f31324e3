/*
 * The constructor ignores its i_2 argument and only calls zzjo.zza with "common".
 */
package com.google.mlkit.common.internal.a;

import c.c.e.a.c.i_2;

import com.google.android.gms.internal.mlkit_common.zzjo;

public final class a_2 {

    public a_2 (i_2 component) {
        zzjo.zza ("common");
    }
}
