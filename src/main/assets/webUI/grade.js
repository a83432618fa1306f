// Shared by teacher.html and student.html. GradeMainActivity hands over the server address and the
// session id through initHost(host, sid); the WebView keeps no cookies, so each call sends the
// session as the parameter Cookie. The page talks back through the bridge "gradeObj".
var host = '', sid = '';

function call(path, params, done) {
    var q = 'Cookie=' + encodeURIComponent('JSESSIONID=' + sid);
    for (var k in params) q += '&' + k + '=' + encodeURIComponent(params[k]);
    var x = new XMLHttpRequest();
    x.open('GET', host + path + '?' + q);
    x.onload = function () {
        gradeObj.hideLoading();
        var r = JSON.parse(x.responseText);
        if (r.status == 2) gradeObj.invalidSession(r.msg);
        else if (r.status != 0) tip(r.msg);
        else done(r.result);
    };
    x.onerror = function () {
        gradeObj.hideLoading();
        tip('网络不给力，请稍后重试');
    };
    gradeObj.showLoading();
    x.send();
}

function tip(text) {
    document.getElementById('tip').textContent = text;
}

// rows: [{userName, examName, lessonName, score}]
function showGrades(rows) {
    var t = document.getElementById('grades');
    t.innerHTML = '';
    for (var i = 0; i < rows.length; i++) {
        var r = t.insertRow(-1), g = rows[i];
        [g.userName, g.examName, g.lessonName, g.score].forEach(function (v) {
            r.insertCell(-1).textContent = v;
        });
    }
    tip(rows.length ? '' : '暂无成绩');
}
