// Bamboo: the scripts of the search page

window.addEventListener('load', function () {
    var working = document.getElementById('working');
    if (working) working.style.display = 'none';
});

function showimage(id) {
    document.getElementById(id).style.display = 'block';
}

function hideimage(id) {
    document.getElementById(id).style.display = 'none';
}

function showvideo(id) {
    showimage(id);
    var video = document.getElementById('video' + id);
    if (video.requestFullscreen) video.requestFullscreen();
}

function setVideo(id) {
    document.getElementById('video' + id).play();
}

function pausevid(id) {
    document.getElementById('video' + id).pause();
}

function flagHtml(filepath, id, marked, cssclass) {
    return '<img src="/images/flag-' + (marked ? 'on' : 'off') + '.png" class="' + cssclass + '" onclick="'
        + (marked ? 'unmarkImage' : 'markImage') + '(\'' + scriptArgument(filepath) + '\',\'' + id + '\')">';
}

// A file path as a quoted script argument inside an onclick attribute
function scriptArgument(filepath) {
    return filepath.replace(/\\/g, '\\\\').replace(/'/g, '\\\'')
        .replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function setMark(action, filepath, id, marked) {
    var request = new XMLHttpRequest();
    request.onload = function () {
        document.getElementById('icon' + id).innerHTML = flagHtml(filepath, id, marked, 'flagimg');
        document.getElementById('full' + id).innerHTML = flagHtml(filepath, id, marked, 'fullscreenflagimg');
    };
    request.open('GET', '/images/' + action + '/?filename=' + encodeURIComponent(filepath));
    request.send();
}

function markImage(filepath, id) {
    setMark('mark', filepath, id, true);
}

function unmarkImage(filepath, id) {
    setMark('unmark', filepath, id, false);
}

function displayProductTools(id, productid) {
    var image = document.getElementById('src' + id);
    var shape = image.naturalWidth >= image.naturalHeight ? 'landscape' : 'portrait';
    document.getElementById('productoptions' + id + productid).innerHTML =
        document.getElementById(shape + 'baseproductdata' + productid).innerHTML;
    document.getElementById('productsbox' + id).style.display = 'none';
    document.getElementById('producttools' + id + productid).style.display = 'block';
}

function closeProductTools(id, productid) {
    document.getElementById('producttools' + id + productid).style.display = 'none';
    document.getElementById('productoptions' + id + productid).innerHTML = '';
    document.getElementById('productsbox' + id).style.display = 'block';
}

function incqty(elementid) {
    var box = document.getElementById(elementid);
    box.innerHTML = parseInt(box.innerHTML) + 1;
}

function decqty(elementid) {
    var box = document.getElementById(elementid);
    box.innerHTML = Math.max(1, parseInt(box.innerHTML) - 1);
}

function printProduct(id, productid) {
    var url = '/api/print/?filepath=' + encodeURIComponent(document.getElementById('filepath' + id).innerHTML)
        + '&productid=' + encodeURIComponent(productid)
        + '&quantity=' + document.getElementById('quantity' + id + productid).innerHTML;
    var text = document.getElementById('productoptions' + id + productid).querySelector('textarea');
    if (text) {
        url += '&textvalue=' + encodeURIComponent(text.value) + '&textlayer=' + text.name.substring('layer'.length);
    }
    var request = new XMLHttpRequest();
    request.onload = function () {
        alert(request.status == 200 ? 'Your order has been sent.' : 'Your order could not be sent.');
        closeProductTools(id, productid);
    };
    request.open('GET', url);
    request.send();
}

function startTimeout(seconds) {
    setTimeout(function () { window.location = '/'; }, seconds * 1000);
}
