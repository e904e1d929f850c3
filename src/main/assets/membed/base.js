
// The player script's string array (filled in by Membed): the ajax page, the 32-character key and the 16-character iv
var keys = {array_key}
var ajax = keys.filter(function (k) { return /\.php$/.test(k); })[0];
var key = CryptoJS.enc.Utf8.parse(keys.filter(function (k) { return k.length == 32 && k != ajax; })[0]);
var iv = CryptoJS.enc.Utf8.parse(keys.filter(function (k) { return k.length == 16 && k != ajax; })[0]);
function encrypt(text) { return CryptoJS.AES.encrypt(text, key, { iv: iv }).toString(); }
function decrypt(text) { return CryptoJS.AES.decrypt(text, key, { iv: iv }).toString(CryptoJS.enc.Utf8); }
