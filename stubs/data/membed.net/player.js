var _0x3c1f=['jwplayer','encrypt-ajax.php','37911490979715163134003223491201','3134003223491201','setup','source'];(function(a,b){return a[b];}(_0x3c1f,0));
