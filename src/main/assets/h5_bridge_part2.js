(function() {
    console.log("begin load AlipayJSBridge");
    AlipayJSBridge.startupParams='{startupParams}';
    AlipayJSBridge.viewId='{APVIEWID}';
})();
