package com.torrorex.leto.reg;

/**
 * 配置信息注册中心
 */
public class ConfigRegistry {
}
