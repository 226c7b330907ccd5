/*
 * Contract for sending a correction to a craft tag; any failure reaches the caller as an
 * AbstractVeldedexException.
 */
package com.veldedex.domain.repository;

import com.veldedex.domain.entity.helpers.Correction;
import com.veldedex.domain.exception.AbstractVeldedexException;

public interface ICraftTagRepo {

    void addCorrectionToCraftTag(Correction correction) throws AbstractVeldedexException;
}
