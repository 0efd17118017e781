(function() {
    if (window.AlipayJSBridge) {
        return;
    }
    console.log("begin load AlipayJSBridge");
    var callbacks = {};
    var nextId = 1;
    window.AlipayJSBridge = {
        call: function(func, param, callback) {
            if (typeof param === 'function') {
                callback = param;
                param = {};
            }
            var clientId = 'native_' + (nextId++);
            if (callback) {
                callbacks[clientId] = callback;
            }
            prompt('{bridge_token}', JSON.stringify({func: func, param: param || {}, clientId: clientId}));
        },
        _invokeJS: function(message) {
            var msg = typeof message === 'string' ? JSON.parse(message) : message;
            if (msg.clientId) {
                var callback = callbacks[msg.clientId];
                delete callbacks[msg.clientId];
                if (callback) {
                    callback(msg.param);
                }
                return;
            }
            var event = document.createEvent('Events');
            event.initEvent(msg.func, false, false);
            event.data = msg.param;
            document.dispatchEvent(event);
        }
    };
    AlipayJSBridge.startupParams='{startupParams}';
    AlipayJSBridge.viewId='{APVIEWID}';
    var ready = document.createEvent('Events');
    ready.initEvent('AlipayJSBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
