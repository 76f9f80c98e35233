package com.veltanix.workbench.entity;

import java.io.Serializable;

/**
 * 一次换书申请。ifNoContent 为“暂无记录”占位行。
 */
public class ExchangeRecordEntity implements Serializable {

	private int ExchangeCount;// 申请换书数量
	private String ApplyTime;// 申请时间
	private String StatusText;// 状态（文本）
	private boolean ifNoContent;

	public int getExchangeCount() {
		return ExchangeCount;
	}

	public void setExchangeCount(int exchangeCount) {
		ExchangeCount = exchangeCount;
	}

	public String getApplyTime() {
		return ApplyTime;
	}

	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}

	public String getStatusText() {
		return StatusText;
	}

	public void setStatusText(String statusText) {
		StatusText = statusText;
	}

	public boolean isIfNoContent() {
		return ifNoContent;
	}

	public void setIfNoContent(boolean ifNoContent) {
		this.ifNoContent = ifNoContent;
	}

}
