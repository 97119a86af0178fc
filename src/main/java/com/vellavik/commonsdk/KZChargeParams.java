package com.vellavik.commonsdk;

/**
 * 充值参数
 */
public class KZChargeParams {
}
