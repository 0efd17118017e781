// { "framework": "Vue" }
// The main page's bundle: a plain page that the Weex engine renders into the main screen.
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', [h('text', '魔方黑卡')]);
  }
});
