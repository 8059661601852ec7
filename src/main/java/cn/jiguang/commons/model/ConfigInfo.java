package cn.jiguang.commons.model;

/** The collection's configuration as the push server sends it; this build has no server. */
public class ConfigInfo {
}
