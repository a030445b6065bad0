/*
 * Plain mutable holder with public String fields and no behaviour. Every value, numbers included,
 * is kept as a string, and any field not yet filled stays null.
 */
package com.jalnonex.proxy;

/**
 * The logged-in account and the game's role data, filled by Manager.onLogin and
 * Manager.updateExtraData and read by the platform for pay and submit.
 */
public class UserInfo {
	public String uid;
	public String token;
	public String name;
	public String guide_num;
	public String role_id;
	public String role_create_time;
	public String role_name;
	public String role_level;
	public String server_id;
	public String server_name;
	public String balance;
	public String vip_level;
	public String gem_num;
	public String attack_num;
	public String extra_info;
	public String clan_name;
}
