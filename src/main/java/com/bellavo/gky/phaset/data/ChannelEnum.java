/*
 * Lists the known channel types plus an UnKnown fallback constant.
 */
package com.bellavo.gky.phaset.data;

/**
 * 频道id
 * 
 *
 */
public enum ChannelEnum {
    ChannelType_1,
    ChannelType_2,
    ChannelType_3,
    ChannelType_4,
    ChannelType_5,
	ChannelType_UnKnown
}
