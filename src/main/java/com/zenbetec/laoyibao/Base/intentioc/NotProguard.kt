package com.zenbetec.laoyibao.Base.intentioc

/** Marks a method that is called by reflection (EasyPermissions), so it must keep its name. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class NotProguard
