/*
 * Holds the fields of one ad as plain state. Each final setter stores its argument unchanged and
 * the matching getter returns it, with no checks, so a null set is a null read. The methods taking
 * a View, and r, have empty bodies and are not final, so a subclass can override them to react to
 * the ad's views.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.pp;

import java.util.List;
import java.util.Map;

@pp
public class w {
    /**
     * Created once per instance. o() returns this same object each time, so callers put extras
     * into it in place rather than swapping it.
     */
    private Bundle o = new Bundle();
    private String a;
    private List<com.google.android.gms.ads.formats.c.b> b;
    private String c;
    private com.google.android.gms.ads.formats.c.b d;
    private String e;
    private String f;
    /**
     * Boxed, so it stays null until a(Double) is called, which keeps "no value" apart from a real
     * 0.0.
     */
    private Double g;
    private String h;
    private String i;
    private com.google.android.gms.ads.l j;
    private boolean p;
    private boolean q;
    private View l;
    private boolean k;
    private Object n;
    private View m;

    public w() {
    }

    /**
     * The overloads of a are chosen by argument type. A bare null argument has no single best
     * match among the reference-type overloads, so it needs a cast to compile.
     */
    public final void a(String value) {
        this.a = value;
    }

    public final void a(List<com.google.android.gms.ads.formats.c.b> value) {
        this.b = value;
    }

    public final void b(String value) {
        this.c = value;
    }

    public final void a(com.google.android.gms.ads.formats.c.b value) {
        this.d = value;
    }

    public final void c(String value) {
        this.e = value;
    }

    public final void d(String value) {
        this.f = value;
    }

    public final void a(Double value) {
        this.g = value;
    }

    public final void e(String value) {
        this.h = value;
    }

    public final void f(String value) {
        this.i = value;
    }

    public final void a(com.google.android.gms.ads.l value) {
        this.j = value;
    }

    public final void a(Object value) {
        this.n = value;
    }

    public final void a(boolean value) {
        this.p = value;
    }

    public final void b(boolean value) {
        this.q = value;
    }

    public final String a() {
        return this.a;
    }

    public final List<com.google.android.gms.ads.formats.c.b> b() {
        return this.b;
    }

    public final String c() {
        return this.c;
    }

    public final com.google.android.gms.ads.formats.c.b d() {
        return this.d;
    }

    public final String e() {
        return this.e;
    }

    public final String f() {
        return this.f;
    }

    public final Double g() {
        return this.g;
    }

    public final String h() {
        return this.h;
    }

    public final String i() {
        return this.i;
    }

    public final com.google.android.gms.ads.l j() {
        return this.j;
    }

    public boolean k() {
        return this.k;
    }

    public View l() {
        return this.l;
    }

    public final View m() {
        return this.m;
    }

    public final Object n() {
        return this.n;
    }

    public final Bundle o() {
        return this.o;
    }

    public final boolean p() {
        return this.p;
    }

    public final boolean q() {
        return this.q;
    }

    /**
     * Empty here and not final, so it does nothing unless a subclass overrides it; the three View
     * hooks below follow the same rule.
     */
    public void r() {
    }

    public void a(View view) {
    }

    public void b(View view) {
    }

    public void a(View view, Map<String, View> map, Map<String, View> otherMap) {
    }
}
