/*
 * Runtime exception carrying its own errorMessage and title; the Throwable message itself stays
 * null.
 */
package com.seltetor.now.android.repository.common

class DeviceNoLeanBackOutSideHomeException(val errorMessage: String, val title: String) : RuntimeException()
