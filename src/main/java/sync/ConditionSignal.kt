/*
 * A short alias for the platform's ConditionVariable.
 */
package sync

typealias ConditionSignal = android.os.ConditionVariable
