// Stand-in for the maker's service manager annotation; nothing here looks services up.
package com.taptap.sdk.servicemanager.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service
