/*
 * Holds one custom permission name as a constant for code.
 */
package de.norlemex.lausitzer_seenland;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="de.norlemex.lausitzer_seenland.permission.C2D_MESSAGE";
    }
}
