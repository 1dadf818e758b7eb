/*
 * Keeps static, process-wide maps from id to the string "1" or "0", marking ids as flagged,
 * hidden, requested or unfriended. Each map is created lazily on first use. clearFlags drops them
 * all, so the next access starts empty, while loadedFlags alone is refilled from the dislikes
 * array by loadFlags. isFlagged combines that loaded list with marks set through setHidden. Every
 * method catches its own exceptions, and the queries answer false on any failure.
 */
package com.lanretia.ladychat;

import java.util.HashMap;

import org.json.JSONArray;

public final class ChannelFlags {
    protected static HashMap reservedFlags = null;
    protected static HashMap loadedFlags = null;
    protected static HashMap hiddenFlags = null;
    protected static HashMap requestedFlags = null;
    protected static HashMap unfriendedFlags = null;

    /**
     * Entries are arrays read as [id, field1, field2]; an id is flagged when either field is "1".
     */
    protected static void loadFlags() {
        try {
            // The fresh map is assigned before parsing, so if, say, element 3 is malformed, ids
            // from elements 0 to 2 stay flagged and the later ones are lost.
            loadedFlags = new HashMap();
            JSONArray dislikesArray = AppUtils.getDislikesArray();
            if (dislikesArray != null) {
                for (int i = 0; i < dislikesArray.length(); i++) {
                    JSONArray entry = dislikesArray.getJSONArray(i);
                    String id = entry.getString(0);
                    String field1 = entry.getString(1);
                    String field2 = entry.getString(2);
                    // Example: ["42","0","1"] flags id 42, ["42","0","0"] adds nothing, and a
                    // repeated id just writes "1" again.
                    if ("1".equals(field1) || "1".equals(field2)) {
                        loadedFlags.put(id, "1");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    protected static void setHidden(String id, boolean hidden) {
        try {
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap();
            }
            // Storing "0" instead of removing the key makes isHidden and isFlagged report false
            // for that id, just as if it had never been set.
            hiddenFlags.put(id, hidden ? "1" : "0");
        } catch (Exception e) {
        }
    }

    /**
     * Loads the dislike list lazily on first call; true if either the loaded list or setHidden
     * marked the id.
     */
    protected static boolean isFlagged(String id) {
        try {
            if (loadedFlags == null) {
                loadFlags();
            }
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap();
            }
            // A hidden value of "0" does not cancel a flag from the dislike list, because "1" from
            // either map makes this true.
            return "1".equals(loadedFlags.get(id)) || "1".equals(hiddenFlags.get(id));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Nulls every map so the next isFlagged reloads the dislike list and hidden, requested and unfriended
     * ids start empty.
     */
    protected static void clearFlags() {
        try {
            reservedFlags = null;
            hiddenFlags = null;
            loadedFlags = null;
            requestedFlags = null;
            unfriendedFlags = null;
        } catch (Exception e) {
        }
    }

    protected static boolean isHidden(String id) {
        try {
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap();
            }
            // Reads only the marks from setHidden, not the loaded dislike list, so an id flagged
            // only by the dislikes answers false here.
            return "1".equals(hiddenFlags.get(id));
        } catch (Exception e) {
            return false;
        }
    }

    protected static boolean isRequested(String id) {
        try {
            if (requestedFlags == null) {
                requestedFlags = new HashMap();
            }
            return "1".equals(requestedFlags.get(id));
        } catch (Exception e) {
            return false;
        }
    }

    protected static void setRequested(String id) {
        try {
            if (requestedFlags == null) {
                requestedFlags = new HashMap();
            }
            // Requested and unfriended ids are only ever set to "1" and never cleared one by one;
            // clearFlags is their only reset.
            requestedFlags.put(id, "1");
        } catch (Exception e) {
        }
    }

    protected static boolean isUnfriended(String id) {
        try {
            if (unfriendedFlags == null) {
                unfriendedFlags = new HashMap();
            }
            return "1".equals(unfriendedFlags.get(id));
        } catch (Exception e) {
            return false;
        }
    }

    protected static void setUnfriended(String id) {
        try {
            if (unfriendedFlags == null) {
                unfriendedFlags = new HashMap();
            }
            unfriendedFlags.put(id, "1");
        } catch (Exception e) {
        }
    }
}
