package com.prirelor.buymiaccount;

/**
 * Generated string ids; values come from the resource build step.
 */
public abstract class R$string
    {

        public static int default_web_client_id = 2131492898;
    }
