/*
 * Request contract: each call sends to an end point and returns the response body as a string, or
 * throws a checked exception.
 */
package com.veldedex.domain.service;

import com.veldedex.domain.exception.AbstractVeldedexException;

public interface IApiService {

    String get(String endPoint) throws AbstractVeldedexException;

    String post(String endPoint, Object body) throws AbstractVeldedexException;

    String put(String endPoint, Object body) throws AbstractVeldedexException;
}
