package com.nortevan.bean;

/**
 * 空结果：服务端没有返回数据的请求以此作为结果类型
 */
public class None {
}
