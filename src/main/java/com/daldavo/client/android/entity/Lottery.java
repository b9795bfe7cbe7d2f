package com.daldavo.client.android.entity;

/**
 * 抽奖用户信息: the body that NetworkService.postLotteryUserinfo posts to sjb/join_lotteries as
 * JSON, {"lottery_id":"..","name":"..","phone":"..","address":".."}. Plain bean like the other
 * request beans; the keys come from the accessor names.
 */
public class Lottery {
	/** 抽奖活动ID */
	private String lottery_id;
	/** 姓名 */
	private String name;
	/** 手机 */
	private String phone;
	/** 收奖地址 */
	private String address;

	public String getLottery_id() {
		return lottery_id;
	}

	public void setLottery_id(String lottery_id) {
		this.lottery_id = lottery_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
