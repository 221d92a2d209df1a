package com.prirelor.buymiaccount;

/**
 * Generated drawable ids; values come from the resource build step.
 */
public abstract class R$drawable
    {

        public static int app_logo = 2131099650;
    }
