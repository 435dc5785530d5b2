/* Stand-in for TalkingData's game account: keeps what its setters were given and logs it. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType { ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, TYPE1 }

	public enum Gender { UNKNOW, MALE, FEMALE }

	private final String accountId;
	private String accountName;
	private AccountType accountType = AccountType.ANONYMOUS;
	private int level;
	private Gender gender = Gender.UNKNOW;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TDGAAccount account = new TDGAAccount(accountId);
		account.log();
		return account;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
		log();
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
		log();
	}

	public void setLevel(int level) {
		this.level = level;
		log();
	}

	public void setGender(Gender gender) {
		this.gender = gender;
		log();
	}

	/**
	 * Nothing leaves the device here; TalkingData's SDK sends account data to its servers.
	 */
	private void log() {
		Log.i(TalkingDataGA.TAG, "account " + accountId + " name " + accountName + " type " + accountType
				+ " level " + level + " gender " + gender);
	}
}
