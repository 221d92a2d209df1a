/*
 * Exposes one public static int field, view_tree_lifecycle_owner, holding a fixed integer.
 */
package androidx.lifecycle.runtime;

public abstract class R$id
    {

        public static int view_tree_lifecycle_owner = 2131165283;
    }
