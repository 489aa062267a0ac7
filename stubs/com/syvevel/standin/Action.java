package com.syvevel.standin;

import org.json.JSONObject;

/**
 * Stand-in backend: one server action. It gets the request's "lorlario" parameters and returns
 * the reply's "return" object ({"code": "200", "message": ..., "data": ...}); the server adds the
 * action name around it.
 */
public interface Action {
    JSONObject handle(JSONObject params, Backend backend) throws Exception;
}
