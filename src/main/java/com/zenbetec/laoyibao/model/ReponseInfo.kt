/*
 * Wraps any body type T with a HeaderInfo head, forming one response.
 */
package com.zenbetec.laoyibao.model

class ReponseInfo<T>(
    val head: HeaderInfo,
    val body: T
)
