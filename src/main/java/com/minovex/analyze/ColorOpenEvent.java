/*
 * Holds one picture id; every send call posts "pic_open" again and notifies firstColorEvent, while
 * construction alone sends nothing.
 */
package com.minovex.analyze;

/**
 * A coloring page being opened; the first one of the install also fires
 * {@link ActionAnalytics#firstColorEvent}.
 */
public final class ColorOpenEvent {

    private final String picId;

    public ColorOpenEvent(String picId) {
        this.picId = picId;
    }

    public void send() {
        PbnAnalyze.event("pic_open", "pic_id", picId);
        ActionAnalytics.firstColorEvent.send();
    }
}
