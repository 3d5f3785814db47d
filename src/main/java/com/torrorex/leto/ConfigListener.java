/*
 * Contract for receiving one named configuration segment from LetoManage.
 */
package com.torrorex.leto;

public interface ConfigListener {
    String watchSegment();
    void onChange(ConfigChangeEvent changeEvent);
    void setup(LetoManage letoManage);
}
