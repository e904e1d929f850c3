// The page's data-value holds "<id>&<params>" encrypted; the ajax path takes the id encrypted again
var value = decrypt("{data-value}");
var id = value.split("&")[0];
"/" + ajax + "?id=" + encodeURIComponent(encrypt(id)) + value.substring(id.length);
