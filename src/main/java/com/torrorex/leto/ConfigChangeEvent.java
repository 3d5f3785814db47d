/*
 * Carries a segment name with its content; LetoManage fills changes with the full segment text,
 * not a difference, before calling a listener's onChange.
 */
package com.torrorex.leto;

public class ConfigChangeEvent {
    private String segment;
    private String changes;
    public ConfigChangeEvent(String segment, String changes) {
        this.segment = segment;
        this.changes = changes;
    }
    public String getSegment() {
        return segment;
    }
    public void setSegment(String segment) {
        this.segment = segment;
    }
    public String getChanges() {
        return changes;
    }
    public void setChanges(String changes) {
        this.changes = changes;
    }
}
