/*
 * An immutable ad config holding platform, unit id and priority. The loading code sorts configs by
 * priority, highest first, and requests ads by unit id.
 */
package com.clean.filecleaner.ui.ad;

/** The app's ad config: platform, unit id, priority. */
public class AdConfigDetails {
    private final String platform;
    private final String unitId;
    private final int priority;

    public AdConfigDetails(String platform, String unitId, int priority) {
        this.platform = platform;
        this.unitId = unitId;
        this.priority = priority;
    }

    public String getPlatform() { return platform; }

    public String getUnitId() { return unitId; }

    public int getPriority() { return priority; }
}
