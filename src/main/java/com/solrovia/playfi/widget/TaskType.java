/*
 * Lists task kinds; the constants carry no fields or behavior.
 */
package com.solrovia.playfi.widget;

enum TaskType {
    TASK_TYPE_SCROLL,
    TASK_TYPE_RELOAD,
    TASK_TYPE_RESTART,
    TASK_TYPE_INITIAL_FETCH,
    TASK_TYPE_UNKNOWN
}
