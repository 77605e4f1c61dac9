var greeting = "hello from class path";
function add(a, b) {
	return a + b;
}
var calculator = {
	twice: function (x) {
		return x * 2;
	}
};
greeting;
