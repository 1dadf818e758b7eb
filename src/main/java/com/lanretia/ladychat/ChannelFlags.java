package com.lanretia.ladychat;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Process-wide per-id flag maps; each holds "1" for set, and lookups treat a missing id as unset.
 */
public final class ChannelFlags {
    protected static HashMap reservedFlags = null;
    protected static HashMap loadedFlags = null;
    protected static HashMap seenFlags = null;
    protected static HashMap mutedFlags = null;
    protected static HashMap hiddenFlags = null;

    /**
     * Entries are arrays read as [id, x, y]; an id is flagged when x or y is "1".
     */
    protected static void loadFlags() {
        try {
            // A bad entry aborts the loop but keeps earlier ids, and the map stays non-null, so it
            // is not reloaded until clearFlags.
            loadedFlags = new HashMap();
            JSONArray dislikesArray = AppUtils.getDislikesArray();
            if (dislikesArray != null) {
                for (int i = 0; i < dislikesArray.length(); i++) {
                    JSONArray jSONArray = dislikesArray.getJSONArray(i);
                    String string = jSONArray.getString(0);
                    String string2 = jSONArray.getString(1);
                    String string3 = jSONArray.getString(2);
                    if ("1".equals(string2) || "1".equals(string3)) {
                        loadedFlags.put(string, "1");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Storing "0" does not unflag an id that isFlagged found in loadedFlags, since that check ORs
     * both maps.
     */
    protected static void setSeen(String str, boolean z) {
        try {
            if (seenFlags == null) {
                seenFlags = new HashMap();
            }
            seenFlags.put(str, z ? "1" : "0");
        } catch (Exception e) {
        }
    }

    /**
     * Loads the dislike list lazily on first call; true if either the loaded list or setSeen
     * marked the id.
     */
    protected static boolean isFlagged(String str) {
        try {
            if (loadedFlags == null) {
                loadFlags();
            }
            if (seenFlags == null) {
                seenFlags = new HashMap();
            }
            return "1".equals((String) loadedFlags.get(str)) || "1".equals((String) seenFlags.get(str));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Nulls every map so the next isFlagged reloads the dislike list and seen, muted and hidden
     * ids start empty.
     */
    protected static void clearFlags() {
        try {
            reservedFlags = null;
            seenFlags = null;
            loadedFlags = null;
            mutedFlags = null;
            hiddenFlags = null;
        } catch (Exception e) {
        }
    }

    protected static boolean isSeen(String str) {
        try {
            if (seenFlags == null) {
                seenFlags = new HashMap();
            }
            return "1".equals((String) seenFlags.get(str));
        } catch (Exception e) {
            return false;
        }
    }

    protected static boolean isMuted(String str) {
        try {
            if (mutedFlags == null) {
                mutedFlags = new HashMap();
            }
            return "1".equals((String) mutedFlags.get(str));
        } catch (Exception e) {
            return false;
        }
    }

    protected static void setMuted(String str) {
        try {
            if (mutedFlags == null) {
                mutedFlags = new HashMap();
            }
            mutedFlags.put(str, "1");
        } catch (Exception e) {
        }
    }

    protected static boolean isHidden(String str) {
        try {
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap();
            }
            return "1".equals((String) hiddenFlags.get(str));
        } catch (Exception e) {
            return false;
        }
    }

    protected static void setHidden(String str) {
        try {
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap();
            }
            hiddenFlags.put(str, "1");
        } catch (Exception e) {
        }
    }
}
