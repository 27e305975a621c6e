/*
 * Declares one string key constant that is visible only inside this file.
 */
package com.jallevo.app.qqk.question

private const val ARG_TYPE = "ARG_TYPE"
