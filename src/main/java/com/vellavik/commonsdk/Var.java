package com.vellavik.commonsdk;

/**
 * 全局静态变量 持有当前登录的用户信息
 *
 */
public class Var {

    public static boolean applicationInitCalled = false;

    public static boolean onCreateCalled = false;

    public static boolean onResumeCalled = false;

    /** 登录用户的信息 */
    public static KZUser user;
}
