/*
 * Stand-in for the Umeng social SDK (not served): what a client call reports on.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
