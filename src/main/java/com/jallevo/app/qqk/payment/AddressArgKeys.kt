/*
 * Defines private key strings for receiver, phone and address arguments.
 */
package com.jallevo.app.qqk.payment

private const val ARG_RECEIVER = "ARG_RECEIVER"
private const val ARG_PHONE = "ARG_PHONE"
private const val ARG_ADDRESS = "ARG_ADDRESS"
