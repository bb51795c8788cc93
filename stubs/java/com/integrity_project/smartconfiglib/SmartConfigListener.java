// Stand-in for the SmartConfig library: events of a credentials transmission.
package com.integrity_project.smartconfiglib;

public interface SmartConfigListener {
    enum SmtCfgEvent {
        TRANSMIT_STARTED,
        TRANSMIT_STOPPED
    }

    void onSmartConfigEvent(SmtCfgEvent event, Exception e);
}
