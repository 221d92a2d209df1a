package com.prirelor.buymiaccount;

/**
 * Generated raw resource ids; values come from the resource build step.
 */
public abstract class R$raw
    {

        public static int submit_sound = 2131427328;
    }
