/*
 * Lists outcome codes: success, generic error, existence, permission, empty data and JSON
 * failures.
 */
package ru.solriza.balda;

public enum ERRCODE {
    OK,
    ERROR,
    ALREADY_EXISISTS,
    NOT_EXISTS,
    NOT_PERMITED,
    EMPTY_DATA,
    MAKE_JSON_ERROR,
    PARSE_JSON_ERROR
}
