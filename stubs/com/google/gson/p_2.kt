// Stand-in for Gson's exception for a type it cannot handle.
package com.google.gson

class p_2(message: String) : RuntimeException(message)
