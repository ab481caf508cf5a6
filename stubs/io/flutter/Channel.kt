// Stand-in for Flutter's method channels.
package io.flutter.plugin.common

class BinaryMessenger : HashMap<String, MethodChannel.MethodCallHandler?>()

/**
 * Holds only a method name; Flutter's MethodCall also carries arguments.
 */
class MethodCall(val method: String)

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }

    /**
     * Unlike Flutter's MethodChannel.Result, this one has no error callback.
     */
    interface Result { fun success(result: Any?); fun notImplemented() }

    fun setMethodCallHandler(handler: MethodCallHandler?) { messenger[name] = handler }
}
